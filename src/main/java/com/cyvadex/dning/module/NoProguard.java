package com.cyvadex.dning.module;

/**
 * 标记接口：实现它的类不被混淆（Gson 按字段名解析）
 */
public interface NoProguard {
}
