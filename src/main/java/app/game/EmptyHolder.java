package app.game;

/**
 * LevelLoader.holders keeps one per page. It holds no fields.
 */
final class EmptyHolder {
}
