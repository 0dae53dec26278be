/* Stand-in for the Umeng social SDK (not served by any registry): the entity handed to client listeners; it carries nothing here. */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
