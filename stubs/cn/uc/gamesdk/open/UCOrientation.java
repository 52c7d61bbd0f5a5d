/* Stand-in for the UC game SDK's UCOrientation: the screen orientation of the game. */
package cn.uc.gamesdk.open;

public enum UCOrientation {
    LANDSCAPE
}
