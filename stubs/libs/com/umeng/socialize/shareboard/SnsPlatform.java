// Stand-in for the Umeng share SDK (com.umeng.socialize), written for this project,
// with only the members the app calls.
package com.umeng.socialize.shareboard;

/** One entry of the share board; the app reads none of its members. */
public class SnsPlatform {
}
