package com.soldetra.jiaojiao.bean.group.detail;

import com.soldetra.jiaojiao.bean.MsgCode;

/**
 * Reply of sending a circle broadcast: {code, msg}.
 */
public class CircleCreateSquare extends MsgCode {
}
