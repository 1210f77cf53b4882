package com.uc.platform.base.service;

/** A service the platform holds by its interface class (PlatformInnerAPI.get/register). */
public interface IService {
}
