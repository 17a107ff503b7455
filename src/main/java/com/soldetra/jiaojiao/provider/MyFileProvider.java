/*
 * Subclasses the support library's FileProvider without adding or overriding anything.
 */
package com.soldetra.jiaojiao.provider;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider{
}
