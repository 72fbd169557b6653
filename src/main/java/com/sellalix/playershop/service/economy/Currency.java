/*
 * Immutable currency descriptor holding a lookup id, a display name and a symbol.
 */
package com.sellalix.playershop.service.economy;

public record Currency(String id, String name, String symbol) {}
