/*
 * Default IRuntimeService that reads the business environment from AppConfig and both boot flags
 * from Booter, with isCodeBoot reporting Booter.isColdBoot.
 */
package com.briretec.inspect.runtime;

import com.briretec.inspect.boot.AppConfig;
import com.briretec.inspect.boot.Booter;

public class RuntimeServiceImpl implements IRuntimeService {
    @Override
    public String getBizEnv() {
        return AppConfig.getBizEnv();
    }

    @Override
    public boolean isCodeBoot() {
        return Booter.isColdBoot();
    }

    @Override
    public boolean isNormalBoot() {
        return Booter.isNormalBoot();
    }
}
