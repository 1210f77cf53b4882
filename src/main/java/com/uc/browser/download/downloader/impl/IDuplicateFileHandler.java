package com.uc.browser.download.downloader.impl;

/**
 * Returns the name to use for fileName in path when that name is a duplicate.
 */
public interface IDuplicateFileHandler {
    /**
     * @param path
     *            文件路径
     * @param fileName
     *            文件名
     */
    String renameFrom(String path, String fileName);
}
