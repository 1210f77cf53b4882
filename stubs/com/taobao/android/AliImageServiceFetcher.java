// Stand-in for the AliImage service holder (outside image SDK).
package com.taobao.android;

public class AliImageServiceFetcher {
    private static AliImageServiceImp imageService = new AliImageServiceImp();

    public static AliImageServiceImp getImageService() {
        return imageService;
    }

    public static void setImageService(AliImageServiceImp service) {
        imageService = service;
    }
}
