/*
 * Minimal reply wrapper whose api object carries only a result count.
 */
package com.dorrenex.dorrenex.models.apifootball;

public class ApiFootballResponse {
    public ApiFootballResponseData api;
}
