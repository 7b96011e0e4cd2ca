/*
 * Process-wide policy acceptance flag, false until some code sets it.
 */
package app.game;

public class GameFlags {
    public static boolean policyAccepted = false;
}
