/*
 * Adds no fields or methods to BaseModel, so it carries only BaseModel's state.
 */
package com.gartenix.business.model;

import unnamed.BaseModel;

public class Specialty extends BaseModel{
}
