package com.gartenix.openapi.model;

/**
 * Query that carries one entity (its subclasses add the entity field).
 */
public class EntityRequestQuery extends RequestQuery {
}
