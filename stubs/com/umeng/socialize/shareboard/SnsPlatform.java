// Stand-in for UMeng share's SnsPlatform: a share-board entry; the stand-in board passes none (null).
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
