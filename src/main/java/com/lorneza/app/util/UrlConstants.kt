/*
 * Holds relative paths to trading help pages and two absolute addresses of authorization PDF
 * documents.
 */
package com.lorneza.app.util

/**
 * 交易中，资产信息H5 接口
 */
const val URL_TRADE_ASSET = "sample/Tooltip/zi-chan-xin-xi.html"
/**
 * 交易中，平仓风险H5 接口
 */
const val URL_TRADE_RISK = "sample/Tooltip/ping-cang-feng-xian.html"
/**
 * 交易中，名词解释H5 接口
 */
const val URL_TRADE_GLOSSARY = "sample/Tooltip/ming-ci-jie-shi.html"

/**
 * tplus 说明
 */
const val URL_IB_TRADE_T_PLUS = "sample/Tooltip/T+0.html"
/**
 * ib 现金
 */
const val URL_IB_TRADE_CASH = "sample/Tooltip/xian-jin.html"

/**
 * 深港通授权说明
 */
const val HSGT_AUTHORIZE_PDF = "https://files.example/Array/www_upload/default1534734811.pdf"
/**
 * Like the constant above, this is a full absolute address, unlike the relative page paths.
 */
const val HSGT_HK_AUTHORIZE_PDF = "https://files.example/Array/www_upload/default1534734812.pdf"
