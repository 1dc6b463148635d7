/*
 * Declares an empty class with no fields and no methods of its own.
 */
package com.lanbero.gamesdk.common.config;

public class CodeConfig {
}
