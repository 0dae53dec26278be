/* Stand-in for the Umeng update SDK (not served by any registry): the update details, which this stand-in never has. */
package com.umeng.update;

public class UpdateResponse {
}
