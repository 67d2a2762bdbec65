package com.veldania.souyue.utils;

/**
 * Device and system helpers.
 */
public class Utils {
}
