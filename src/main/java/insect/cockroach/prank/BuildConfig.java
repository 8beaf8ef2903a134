package insect.cockroach.prank;

public final class BuildConfig {
}
