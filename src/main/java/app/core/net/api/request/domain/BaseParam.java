package app.core.net.api.request.domain;

/**
 * Base of the request bodies whose short field names are their JSON keys.
 */
public class BaseParam {
}
