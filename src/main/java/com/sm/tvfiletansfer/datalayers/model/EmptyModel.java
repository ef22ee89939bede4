/*
 * Declares no fields or methods, so an instance carries no data beyond its type.
 */
package com.sm.tvfiletansfer.datalayers.model;

public  final class EmptyModel   {
}
