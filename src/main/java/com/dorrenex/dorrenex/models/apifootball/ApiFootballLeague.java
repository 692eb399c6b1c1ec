/*
 * League name and country, nested in a fixture and serialized along with it.
 */
package com.dorrenex.dorrenex.models.apifootball;

import java.io.Serializable;

public class ApiFootballLeague implements Serializable {

    public String name;

    public String country;

}
