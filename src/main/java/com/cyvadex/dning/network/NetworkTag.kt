package com.cyvadex.dning.network

/**
 * 标记接口
 */
interface NetworkTag
