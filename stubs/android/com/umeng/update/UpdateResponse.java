// Stand-in for the update SDK's update info (no real SDK here).
package com.umeng.update;

public class UpdateResponse {
}
