package com.soldetra.jiaojiao.bean.group.modify;

import com.soldetra.jiaojiao.bean.MsgCode;

/**
 * Reply of changing a circle's notice: {code, msg}.
 */
public class GroupModify extends MsgCode {
}
