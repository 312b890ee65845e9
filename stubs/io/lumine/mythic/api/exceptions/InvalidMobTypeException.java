/* Stand-in for MythicMobs 5's InvalidMobTypeException. */
package io.lumine.mythic.api.exceptions;

public class InvalidMobTypeException extends Exception {

    public InvalidMobTypeException(String mobType) {
        super("Invalid mob type: " + mobType);
    }
}
