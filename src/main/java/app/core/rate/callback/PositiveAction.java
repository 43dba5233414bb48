package app.core.rate.callback;

/**
 * What the rating dialog does for a rating at or above its threshold (RatingDialog.Builder).
 */
public interface PositiveAction {
}
