// Stands in for the Facebook SDK's com.facebook.model.GraphUser: a user's profile as a map of its fields
// (e.g. "email").
package com.facebook.model;

import java.util.Map;

public interface GraphUser {

    Map<String, Object> asMap();
}
