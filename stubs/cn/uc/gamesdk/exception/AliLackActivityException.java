/* Stand-in for the UC game SDK's AliLackActivityException: no activity was given. */
package cn.uc.gamesdk.exception;

public class AliLackActivityException extends Exception {
}
