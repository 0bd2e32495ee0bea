/*
 * Empty common supertype that lets UnitConfig keep banner and native parameters in one map.
 */
package com.ad.sdk.config;

public class BaseParams {
}
