/*
 * One whitelist entry: a host rule and the level key, such as "level1", that it came from.
 */
package com.briretec.client.security.white;

import com.briretec.client.base.BaseDO;

public class WhiteListItem implements BaseDO {
    public String host;
    public String level;
}
