package com.lanbero.gamesdk.common.network.model;

/**
 * How a POST without a given body sends the api's fields.
 */
public enum BodyType {
    JSON
}
