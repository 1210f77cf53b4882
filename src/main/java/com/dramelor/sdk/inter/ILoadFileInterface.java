/*
 * Contract for views that display a Content item: loadFile hands over the content and its type,
 * and the author, category and media list getters then report what was parsed from it.
 * InfoDownLoad describes one downloadable archive, its online addresses and its local paths.
 */
package com.dramelor.sdk.inter;

import com.dramelor.sdk.entry.Author;
import com.dramelor.sdk.entry.Content;
import com.dramelor.sdk.entry.Medias;
import com.dramelor.sdk.entry.MyCagegory;

import java.util.List;

public interface ILoadFileInterface {

    void loadFile(Content content,int type);

    Author getAuthor();

    MyCagegory getCagegory();

    List<Medias> getListMedias();

    public interface InfoDownLoad{
        String getZipName();//获取Zip文件名

        String getZipPath();//获取zip包在线地址

        String getDownLoadUrl();//获取下载课件在线地址

        String getZipedFullPath();//获取本地zip文件路径

        String getUnPassFile();//获取解压后文件路径

        String getPassedFile();//获取下载 课件文件路径

        Content getContent();//获取课件内容

        boolean getIsNeedCode();//是否需要code

        int getType();//Content-type
    }
}
