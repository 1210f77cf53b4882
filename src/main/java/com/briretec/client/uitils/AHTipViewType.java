package com.briretec.client.uitils;

/**
 * Each constant maps to its own tip background drawable in AHTipViewUtil.
 */
public enum AHTipViewType {
    UP_LEFT,//上左
    UP_RIGHT,//上右
    UP_CENTER, //上居中
    LEFT_UP,//左上
    LEFT_DOWN,//左下
    LEFT_CENTER,//左居中
    DOWN_LEFT,//下左
    DOWN_RIGHT,//下右
    DOWN_CENTER,//下居中
    RIGHT_UP,//右上
    RIGHT_DOWN,//右下
    RIGHT_CENTER,//右居中
}
