package com.cydavan.openapi.common.utils;

import java.io.File;

/**
 * 文件系统工具类.
 */
public class FSUtil {

    /**
     * Check file exist.
     * @param filepath file path
     * @return true / false
     */
    public static Boolean checkFileExist(String filepath) {
        // Only checks existence: a directory at this path also returns true.
        File file = new File(filepath);
        return file.exists();
    }
}
