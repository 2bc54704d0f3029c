/*
 * Turns a list of bar entries into rectangle coordinates packed into the inherited float buffer,
 * four floats per rectangle. Callers set bar width, start offset, orientation and scale first,
 * then call buildVertices. That method walks the entries, computes an x position for each one,
 * splits stacked entries into one rectangle per segment, scales the value axis by scaleY and
 * writes each rectangle through addRect. The write position returns to zero at the end, so the
 * filled values stay readable and the next build overwrites them from the start.
 */
package graphics.vertices;

import java.util.List;

import ri.c_2;

/**
 * 바를 구성하는 꼭지점 정보를 생성.
 */
public class BarVertexBuilder extends VertexBufferBase<c_2> {
    /**
     * 바 넓이
     */
    protected float barWidth = 0f;

    /**
     * 바 사이의 간격
     */
    protected float barSpacing = 0f;

    /**
     * 시작 위치
     */
    protected int startOffset = 0;

    /**
     * 바 그룹 당 바 수
     */
    protected int barsPerGroup = 1;

    /**
     * 누적 막대 사용 여부
     */
    protected boolean stacked = false;

    /**
     * 위아래 반전 여부
     */
    protected boolean horizontal = false;


    //----------------------------------------------------------------------------------------------------------------------------------------
    // 생성
    //----------------------------------------------------------------------------------------------------------------------------------------

    /**
     * 꼭지점 정보를 구성하는 값을 초기화합니다.
     * @param size        버퍼 크기
     * @param barSpacing   바 간격
     * @param barsPerGroup 바 그룹 당 바 수
     * @param stacked     누적 막대 사용 여부
     */
    public BarVertexBuilder(int size, float barSpacing, int barsPerGroup, boolean stacked) {
        // Allocates the float buffer of the given size; it needs four floats for each non-stacked
        // entry and four for each segment of a stacked entry, or addRect runs past the array.
        super(size);

        this.barSpacing = barSpacing;
        this.barsPerGroup = barsPerGroup;
        this.stacked = stacked;
    }


    //----------------------------------------------------------------------------------------------------------------------------------------
    // 변환
    //----------------------------------------------------------------------------------------------------------------------------------------

    /**
     * 지정된 꼭지점 정보를 탑재합니다.
     * @param left   꼭지점 x1
     * @param top    꼭지점 y1
     * @param right  꼭지점 x2
     * @param bottom 꼭지점 y2
     */
    protected void addRect(float left, float top, float right, float bottom) {
        // Writes four floats at the current position and advances it by four; the order of the
        // arguments decides which slot gets which edge, and that order is how the build branches
        // and subclasses change the layout.
        this.values[this.position++] = left;
        this.values[this.position++] = top;
        this.values[this.position++] = right;
        this.values[this.position++] = bottom;
    }

    /**
     * 꼭지점 정보를 생성합니다.
     * @param data 바 항목 리스트
     */
    public void buildVertices(List<c_2> data) {

        int dataSetIndex = 0;
        // Each entry after the first is shifted right by barsPerGroup minus one, so with 3 bars
        // per group the entry at index i moves 2·i units beyond its own x value.
        int port = this.barsPerGroup - 1;

        // Only the first data.size() times scaleX entries are visited; with 10 entries and scaleX
        // 0.5 the bound is 5.0, so i runs from 0 to 4.
        float bufferSize = data.size() * this.scaleX;

        // The half width is added to the left edge and taken from the right, so the rectangle is
        // centred on x with a width of 1 minus barWidth.
        float barWidthHalf = this.barWidth / 2.0f;

        for(int i = dataSetIndex; i < bufferSize; i++) {

            c_2 e = data.get(i);

            // Example: e.c() = 2, i = 3, barsPerGroup = 2, startOffset = 0 and barSpacing = 0.2
            // give x = 2 + 3 + 0 + 0.6 + 0.1 = 5.7; with barWidth 0.4 the rectangle spans 5.4 to
            // 6.0.
            float x = e.c() + i * port + this.startOffset + i * this.barSpacing + this.barSpacing / 2f;

            float left;
            float top;
            float right;
            float bottom;

            float y = e.b();
            float[] vals = e.f();

            // The horizontal flag changes only which edge gets scaled and the order the edges are
            // written; the x and value arithmetic is the same in both branches.
            if(this.horizontal) {

                // An entry without segment values is drawn as a single bar even when stacked is
                // set.
                if(!this.stacked || vals == null) {
                    // 누적이 아닌 경우

                    left = x - 0.5f + barWidthHalf;
                    right = x + 0.5f - barWidthHalf;

                    // The span always runs between zero and y, so a positive y fills upward from
                    // zero and a negative y downward; y = -4 with scaleY 0.5 gives top 0 and
                    // bottom -2.
                    top = (y >= 0) ? y : 0;
                    bottom = (y <= 0) ? y : 0;

                    // Only the nonzero edge is scaled, which keeps the zero baseline in place; at
                    // y = 0 both edges are 0, so scaling top changes nothing.
                    if(bottom < 0) {
                        bottom *= this.scaleY;
                    }
                    else {
                        top *= this.scaleY;
                    }

                    // Written as left, bottom, right, top, which swaps the vertical order used in
                    // the non-horizontal branch.
                    addRect(left, bottom, right, top);
                }
                else {
                    // 누적의 경우
                    float yStart = e.b();

                    // 전체 값에서 각 값을 빼 나가며 구간별 꼭지점 정보를 구성
                    for(int k = 0; k < vals.length; k++) {

                        // Subtracting before use makes value equal the running total before this
                        // segment: with e.b() = 6 and segments {1, 2, 3}, value is 6, then 5, then
                        // 3, so each rectangle runs from zero to that remaining total and the
                        // later, shorter ones lie over the earlier ones.
                        yStart -= vals[k];
                        float value = vals[k] + yStart;

                        left = x - 0.5f + barWidthHalf;
                        right = x + 0.5f - barWidthHalf;

                        top = (value >= 0) ? value : 0;
                        bottom = (value <= 0) ? value : 0;

                        if(bottom < 0) {
                            bottom *= this.scaleY;
                        }
                        else {
                            top *= this.scaleY;
                        }

                        addRect(left, bottom, right, top);
                    }
                }
            }
            else {
                // 반전되지 않은 경우

                if(!this.stacked || vals == null) {
                    // 누적이 아닌 경우

                    left = x - 0.5f + barWidthHalf;
                    right = x + 0.5f - barWidthHalf;

                    top = (y >= 0) ? y : 0;
                    bottom = (y <= 0) ? y : 0;

                    // The same zero-based span as the horizontal branch, with the test made on top
                    // instead of bottom; both tests pick the nonzero edge.
                    if(top > 0) {
                        top *= this.scaleY;
                    }
                    else {
                        bottom *= this.scaleY;
                    }

                    // Written as left, top, right, bottom.
                    addRect(left, top, right, bottom);
                }
                else {
                    // 누적의 경우
                    float yStart = e.b();

                    // 각각의 쌓인 부분에 대해 꼭지점을 구성
                    for(int k = 0; k < vals.length; k++) {

                        // The same running-total segments as the horizontal stacked branch.
                        yStart -= vals[k];
                        float value = vals[k] + yStart;

                        left = x - 0.5f + barWidthHalf;
                        right = x + 0.5f - barWidthHalf;

                        top = (value >= 0) ? value : 0;
                        bottom = (value <= 0) ? value : 0;

                        if(top > 0) {
                            top *= this.scaleY;
                        }
                        else {
                            bottom *= this.scaleY;
                        }

                        addRect(left, top, right, bottom);
                    }
                }
            }
        }

        // Returns the write position to zero; values keeps the coordinates just written, and any
        // slots past the ones this call filled still hold data from earlier builds.
        this.reset();
    }


    //----------------------------------------------------------------------------------------------------------------------------------------
    // 참조
    //----------------------------------------------------------------------------------------------------------------------------------------

    public void setBarWidth(float barWidth) {
        // Read at the start of each buildVertices call, so a change takes effect on the next
        // build.
        this.barWidth = barWidth;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }
}
