/*
 * Declares no fields and only inherits the serializable Bean base type.
 */
package com.soldetra.jiaojiao.bean.world.worldNew;

import com.soldetra.jiaojiao.bean.Bean;

import java.io.Serializable;

public class WorldNewTagDataTag extends Bean implements Serializable {
}
