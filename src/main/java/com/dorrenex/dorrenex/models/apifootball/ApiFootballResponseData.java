/*
 * Payload of the minimal reply, exposing just the integer results field.
 */
package com.dorrenex.dorrenex.models.apifootball;

public class ApiFootballResponseData {
    public Integer results;
}
