/*
 * An enum with no constants, so it offers no values to refer to.
 */
package com.dalravio.steven.amalgamationlwplite.util;

public enum PatternEnum{
}
