// Stand-in for Brigadier's Suggestions: the completed list of suggested strings.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> list) {
}
