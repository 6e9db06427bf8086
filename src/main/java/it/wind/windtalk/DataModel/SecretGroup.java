/*
 * Declares one method contract whose behaviour rests wholly with each implementer.
 */
package it.wind.windtalk.DataModel;

public interface SecretGroup {

    void createSecretGroupIfNeed();
}
