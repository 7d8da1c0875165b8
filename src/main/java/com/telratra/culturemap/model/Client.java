/*
 * An empty type with no fields or behaviour.
 */
package com.telratra.culturemap.model;

public class Client {
}
