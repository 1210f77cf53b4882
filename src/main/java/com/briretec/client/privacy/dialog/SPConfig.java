/*
 * Value holder for the preferences file name and version key that PrivacyPolicyHandler.init hands
 * to PrivacyConfigService.
 */
package com.briretec.client.privacy.dialog;

/**
 * 配置隐私授权协议框SharedPerferences存储文件
 */

public class SPConfig {
    public String spFileName;
    public String spVersionKey;

    public SPConfig(String spFileName, String spVersionKey) {
        this.spFileName = spFileName;
        this.spVersionKey = spVersionKey;
    }
}
