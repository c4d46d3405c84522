/*
 * An enum with no constants; the lone semicolon ends its empty constant list.
 */
package com.dalravio.steven.amalgamationlwp.util;

public enum PatternEnum {
    ;
}
