package com.veldania.souyue.utils;

/**
 * Image helpers.
 */
public class ImageUtil {
}
