package graphics.vertices;

/**
 * 바를 구성하는 꼭지점 정보를 담는 버퍼.
 */
public abstract class VertexBufferBase<T> {
    /**
     * 바를 구성하는 꼭지점 정보들
     */
    public final float[] values;

    /**
     * 배열에 다음 값을 위치시킬 위치
     */
    protected int position = 0;

    /**
     * X축 비율
     */
    protected float scaleX = 1f;

    /**
     * Y축 비율
     */
    protected float scaleY = 1f;


    //----------------------------------------------------------------------------------------------------------------------------------------
    // 생성
    //----------------------------------------------------------------------------------------------------------------------------------------

    public VertexBufferBase(int size) {
        // Writes start at index 0 and each stored value advances this by one.
        this.position = 0;
        // Capacity is fixed here. Writing past it throws ArrayIndexOutOfBoundsException.
        this.values = new float[size];
    }


    //----------------------------------------------------------------------------------------------------------------------------------------
    // 초기화
    //----------------------------------------------------------------------------------------------------------------------------------------

    /**
     * 값을 채우는 위치를 처음으로 돌립니다.
     */
    public void reset() {
        // Only rewinds the write index. Earlier values stay in the array until they are
        // overwritten.
        this.position = 0;
    }


    //----------------------------------------------------------------------------------------------------------------------------------------
    // 설정
    //----------------------------------------------------------------------------------------------------------------------------------------

    /**
     * X축과 Y축의 비율을 적용합니다.
     * @param scaleX X축 비율
     * @param scaleY Y축 비율
     */
    public void setScale (float scaleX, float scaleY) {
        // In the builders, scaleX scales how many entries are processed and scaleY scales the bar
        // extents. 1 leaves both unchanged.
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }


    //----------------------------------------------------------------------------------------------------------------------------------------
    // 정보
    //----------------------------------------------------------------------------------------------------------------------------------------

    /**
     * 사용하는 values 수를 구합니다.
     * @return values 수
     */
    public int size () {
        // Returns the array capacity, not the number of values written since the last reset.
        return this.values.length;
    }
}
