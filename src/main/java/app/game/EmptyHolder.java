package app.game;

/**
 * UiLayout.holders keeps one per page. It holds no fields.
 */
final class EmptyHolder {
}
