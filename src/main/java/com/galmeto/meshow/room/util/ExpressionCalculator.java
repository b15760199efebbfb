/*
 * Checks whether chat text looks like arithmetic and evaluates it to a string with two decimals.
 * calculate scans the text once, building numbers digit by digit and pushing them and the operator
 * characters onto two stacks. A closing parenthesis evaluates back to its opening one, and
 * whatever remains is evaluated at the end. Evaluation gives multiplication and division
 * precedence by folding them into the last term and then summing all terms.
 */
package com.galmeto.meshow.room.util;

import java.util.Stack;
import java.util.regex.Pattern;

public class ExpressionCalculator {

    /**
     * Text must start with a digit or '(', contain at least one operator, and end with a digit,
     * ')' or '='. For example, "3+4=" matches, while "12" and "-3+1" do not.
     */
    static String expressionPattern = "^[0-9(]+[0-9()\\+\\-\\*/\\.]*[\\+\\-\\*/][0-9()\\+\\-\\*/\\.]*[0-9)=]$";

    public static boolean isExpression(String exp) {
        return Pattern.matches(expressionPattern, exp);
    }

    /**
     * Operators are stored as their character code minus '0', the same mapping digitValue applies
     * to digits, and are compared the same way later. Malformed input makes the stack code throw,
     * and the caller catches that.
     */
    public static String calculate(String exp) throws Exception{
        Stack<Double> operandStack = new Stack<>();
        Stack<Integer> operatorStack = new Stack<>();
        double current = 0;
        boolean hasNumber = false;
        boolean decimal = false;
        int decimalSplit = 0;
        for (int i = 0; i < exp.length(); i++) {
            char c = exp.charAt(i);
            if (c >= '0' && c <= '9') {
                hasNumber = true;
                if (decimal) {
                    decimalSplit++;
                    // Fraction digits are scaled by their position: in "2.5", the 2 is built first
                    // and then 5 / 10 is added, giving 2.5.
                    current = current + (digitValue(c) * 1f / Math.pow(10, decimalSplit));
                } else {
                    current = current * 10 + digitValue(c);
                    decimalSplit = 0;
                }

                // A number at the end of the text has no following operator to push it, so it is
                // pushed here.
                if (i == exp.length() - 1) {
                    operandStack.push(current);
                }
            } else {
                if (c == '.') {//小数
                    decimal = true;
                    decimalSplit = 0;
                    // Skipping the reset keeps hasNumber, so the digits after the point join the
                    // same number.
                    continue;
                } else {
                    decimal = false;
                    decimalSplit = 0;
                    if (hasNumber) {
                        operandStack.push(current);
                        current = 0;
                        hasNumber = false;
                    }

                    if (c == ')') {//括号里面算完

                        //运算
                        evaluateBracket(operandStack, operatorStack);

                    } else if (c == '=') {

                        // '=' is ignored, which allows a trailing equals sign.
                        continue;

                    } else {
                        operatorStack.push(digitValue(c));
                    }
                }

            }
        }

        double result;
        // With no operator left, as in "(5)" after its bracket was evaluated, the single operand
        // is the result.
        if (operatorStack.isEmpty()) {//数字极端情况
            result = operandStack.pop();
        } else {
            result = evaluateStacks(operandStack, operatorStack);
        }

        // Results are rounded to two places, so "7/2" gives "3.50".
        return String.format("%.2f",result);

    }

    /**
     * Pops operands and operators back to the nearest '(' and inserts each at index 0, so the
     * copies end up in left-to-right order. For "(2+3)" the copies become [2, 3] and [+], the '('
     * is consumed, and 5 is pushed back.
     */
    private static void evaluateBracket(Stack<Double> operandStack, Stack<Integer> operatorStack) throws Exception {
        Stack<Double> queue = new Stack<>();
        Stack<Integer> oqueue = new Stack<>();

        Double lastd = operandStack.pop();
        int lasto = operatorStack.pop();
        while (lasto != digitValue('(')) {

            queue.add(0, lastd);
            oqueue.add(0, lasto);

            lastd = operandStack.pop();
            lasto = operatorStack.pop();
        }
        queue.add(0, lastd);

        //运算
        Double result = evaluateStacks(queue, oqueue);

        //入栈
        operandStack.add(result);
    }


    /**
     * Expects one more operand than operators. Plus pushes the next operand, minus pushes it
     * negated, and times or divide combine it with the top term. So 2+3*4-1 gives the terms 2, 12
     * and -1, which sum to 13. Division by zero follows double rules.
     */
    private static Double evaluateStacks(final Stack<Double> operandStack, Stack<Integer> operatorStack) throws Exception{
        Double[] operands = operandStack.toArray(new Double[0]);
        Integer[] operators = operatorStack.toArray(new Integer[0]);

        Stack<Double> stack = new Stack<Double>();
        stack.push(operands[0]);//加上第一个数

        for (int i = 0; i < operators.length; i++) {
            Double next = operands[i + 1];
            if (operators[i] == digitValue('+')) {
                stack.push(next);
                continue;
            } else if (operators[i] == digitValue('-')) {
                stack.push(-next);
                continue;
            } else {
                Double front = stack.pop();
                if (operators[i] == digitValue('*')) {
                    front = front * next;
                    stack.push(front);
                } else if (operators[i] == digitValue('/')) {
                    front = front / next;
                    stack.push(front);
                }
            }
        }


        Double result = stack.pop();
        while (!stack.isEmpty()) {
            result += stack.pop();
        }
        System.out.println("bracket result=" + result);
        return result;
    }


    private static int digitValue(char c) {
        return c - '0';
    }
}
