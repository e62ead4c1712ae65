package gedi;

public final class Bounds{
    private int left;

    private int top;

    private int right;

    private int bottom;

    public int getLeft() {
        return this.left;
    }

    public int getTop() {
        return this.top;
    }

    public int getRight() {
        return this.right;
    }

    public int getBottom() {
        return this.bottom;
    }
}
