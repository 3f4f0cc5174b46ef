/*
 * Immutable step in a bit-cost search over a byte array. Each state holds the tail of a Node
 * chain, the current mode, the length of an open run of raw bytes, and the total bit cost so far.
 * Callers extend a state in one of three ways: advance adds one raw byte, withLiteral or withMatch
 * append coded operations, and finishRun closes the run into the chain. canReach compares two
 * states by cost. toBytes closes any trailing run and writes the chain oldest first.
 */
package compress.path;

import bitstream.BitWriter;

import java.util.Deque;
import java.util.LinkedList;

final class ParseState {
    private final Node node;
    private final int mode;
    private final int length;
    private final int cost;

    static final ParseState INITIAL = new ParseState(Node.EMPTY, 0, 0, 0);

    private ParseState(Node node, int mode, int length, int cost) {
        this.node = node;
        this.mode = mode;
        this.length = length;
        this.cost = cost;
    }

    ParseState advance(int pos) {
        Node node = this.node;
        int mode = this.mode;
        int bitCost = cost;

        // Example: in mode 4 the code at row 4, column 0 is appended and its bit count is added,
        // and the state falls back to mode 0 before the byte is counted.
        if (mode == 4 || mode == 2) {
            // Upper 16 bits hold the bit count, lower 16 bits the code to emit
            int transitionCode = ParseTables.TRANSITION_COSTS[mode][0];
            int transitionCost = transitionCode >> 16;
            node = node.append(transitionCode & 0xffff, transitionCost);
            bitCost += transitionCost;
            mode = 0;
        }

        int lengthCost;
        // Price of one more run byte: 18 bits at lengths 0 and 31, 9 at 62, otherwise 8. So a
        // 1-byte run costs 18 and a 2-byte run costs 26.
        if (length == 0 || length == 31) {
            lengthCost = 18;
        } else if (length == 62) {
            lengthCost = 9;
        } else {
            lengthCost = 8;
        }

        ParseState result = new ParseState(node, mode, length + 1, bitCost + lengthCost);
        // A run that reaches the maximum length is closed right away
        return result.length == 2078 ? result.finishRun(pos + 1) : result;
    }

    ParseState finishRun(int pos) {
        if (length == 0) {
            return this;
        }

        // The run covers the last length bytes before pos, so it starts at pos - length. The
        // returned state keeps mode and cost and has no open run.
        Node node = this.node.truncate(pos - length, length);
        return new ParseState(node, mode, 0, cost);
    }

    int getLength() {
        return length;
    }

    int getCost() {
        return cost;
    }

    int getMode() {
        return mode;
    }

    /**
     * Example: cost 40, transition price 5, a later run of 3 and no run here give 40 + 5 + 10 =
     * 55, which must not exceed later.cost.
     */
    boolean canReach(ParseState later) {
        int transitionCode = ParseTables.TRANSITION_COSTS[mode][later.mode];
        int transitionCost = transitionCode >> 16;
        int costAtTarget = cost + transitionCost;

        if (later.length > 0 && (length == 0 || length > later.length)) {
            costAtTarget += 10;
        }

        return costAtTarget <= later.cost;
    }

    ParseState withLiteral(int mode, int value) {
        int cost = this.cost;
        Node node = this.node;
        int currentMode = this.mode;

        if (mode != currentMode) {
            int transitionCode = ParseTables.TRANSITION_COSTS[currentMode][mode];
            int transitionCost = transitionCode >> 16;
            node = node.append(transitionCode & 0xffff, transitionCost);
            cost += transitionCost;
        }

        // Ops take 4 bits in mode 2 and 5 bits otherwise. The new state's run length is 0.
        int opBits = mode == 2 ? 4 : 5;
        node = node.append(value, opBits);
        return new ParseState(node, mode, 0, cost + opBits);
    }

    ParseState withMatch(int offsetIndex, int lengthValue) {
        Node node = this.node;
        // The mode is unchanged. Cost grows by the op bits plus 5 for the length value, so by 9 in
        // mode 2 and by 10 otherwise.
        int opBits = mode == 2 ? 4 : 5;
        node = node.append(ParseTables.MATCH_OPS[mode][offsetIndex], opBits);
        node = node.append(lengthValue, 5);
        return new ParseState(node, mode, 0, cost + opBits + 5);
    }

    BitWriter toBytes(byte[] original) {
        Deque<Node> nodes = new LinkedList<>();

        // Passing original.length closes a run that ends at the last byte. Nodes are pushed to the
        // front while walking previous() back, so the loop below writes the oldest node first.
        Node currentNode = finishRun(original.length).node;
        while (currentNode != null) {
            nodes.addFirst(currentNode);
            currentNode = currentNode.previous();
        }

        BitWriter writer = new BitWriter();
        for (Node node : nodes) {
            node.write(writer, original);
        }
        return writer;
    }

    @Override
    public String toString() {
        return String.format("%s bits=%d bytes=%d",
                ParseTables.MODE_NAMES[mode], cost, length);
    }
}
