/*
 * Lets a screen hand its share menu the content to send.
 */
package com.veldania.souyue.content;

/**
 * A screen that can say what its share menu shares.
 */
public interface IShareContentProvider {
	ShareContent getShareContent();
}
