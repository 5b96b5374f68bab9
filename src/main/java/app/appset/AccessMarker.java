package app.appset;

final class AccessMarker {
}
