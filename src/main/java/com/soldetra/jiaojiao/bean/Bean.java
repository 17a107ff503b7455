/*
 * Empty serializable base type that the plain data holders extend.
 */
package com.soldetra.jiaojiao.bean;

import java.io.Serializable;

public class Bean implements Serializable {
}
