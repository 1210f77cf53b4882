package com.briretec.im.interfaces;

import com.briretec.im.model.AHIMNotice;

import java.util.List;

/**
 * Receives the new notices of one domain and bizDomain, polled or pushed, each notice once.
 */
public interface AHIMNoticeListener {
    void onNotice(List<AHIMNotice> notices);
}
