package com.nornenex.zyhome.common;

/**
 * 说明：标记不被代码混淆的接口
 */

public interface NotObfuscateInterface {

}
