/*
 * An empty subclass of Model that adds no fields or methods.
 */
package com.norvavo.pleasefix.models;

public class ViewCheckinModel extends Model{
}
