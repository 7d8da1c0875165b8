/*
 * An empty type that declares no fields or methods.
 */
package com.telratra.culturemap.model;

public class ResourceCategory {
}
