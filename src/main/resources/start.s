# /start.s: the story script (format: Director.java). The header is read once when the game starts.
var isST key optionIndex ST hd map gift joined seen bandits
# art <name> <max HP%> <max MP%> <stat 2%> <stat 3%> <stat 9%> <stat 10%> <stat 4%> <description>
art 长蛇阵 10 0 15 0 0 0 10 首尾相应的阵法，攻击与速度提升。
art 八卦阵 0 20 0 15 10 10 0 变化无穷的阵法，魔法与防御提升。

# A new game: the town outside Luoyang; the second wolf comes out after 60 s of play.
map 1 8 12 1 洛阳城外
timed wolf2
task 去城东门找守卫打听消息。
end

# Talks (an actor's script)
:elder
say 7 R 年轻人，你终于醒了。这几日城外野狼出没，一个人出门可要小心。往东出了城门就是山道，山贼就在那里。
say 0 L 多谢老人家提醒。
if gift 1 elder2
choose elderpick 收下盘缠 不必了
:elderpick
if optionIndex 1 elderno
set gift 1
gold 300
item 33 2
item 0 1
item 15 1
say 7 R 拿着吧，路上用得着。
end
:elderno
say 7 R 好吧，你自己保重。
end
:elder2
say 7 R 路上小心。
end

:villager
say 6 R 最近城外不太平，出门要小心。
end

:shop
say 8 R 客官要买点什么？
shop 33 34 35 36 39
end

:guard
if joined 1 guard2
say 9 R 你要出城？城外山贼横行，让陈淼随你一道去吧。
say 1 L 在下陈淼，愿助一臂之力！
join 1
set joined 1
task 和陈淼一起出城东门，去山道上赶走山贼。
say 1 L 我还会一种阵法，你来看看。
formation 0
end
:guard2
say 9 R 出城往东走就是山道。
end

# Prompts of kind 1 actors: a battle, then the actor is away for 60 s.
:wolf
say 10 R 嗷呜——
battle 6
timed
end

:bandit
say 11 R 此山是我开！留下买路钱！
battle 7 7
timed
add bandits 1
if bandits 2 won
end
:won
say 0 L 山贼都被赶跑了，山道太平了！
ending 山贼被赶出了山道，|洛阳城外又恢复了平静。||陈隐的故事，才刚刚开始……||- 制作人员 -||出品：示例工作室||策划：示例工作室|程序：示例工作室|美术：示例工作室|音乐：示例工作室|测试：示例工作室||感谢您的游玩！||- 全剧终 -
end

# Named cells ("/" + name)
:/lookout
if seen 1 lookout2
set seen 1
say 0 L 那边好像有什么动静……
pan 96 0 4
pan -96 0 4
move hero 1 2
anim hero 8 2
move hero 0 2
say 0 L 什么也没有，是我多心了。
:lookout2
end

:/shrine
say 0 L 这口古井透着一股寒气。投下五十两银子祈福吧。
gold -50
item 35 1
flash 12
drain 1
timer 200
say 0 L 不好，地面在吸取我们的气血！
drain 0
hidemap 1
say 0 L 四周的景物忽然看不见了……
hidemap 0
hidebg 1
say 0 L 眼前一片漆黑……
hidebg 0
end

:/gate
trial
if isST 0 stay
map 2 2 10 3 山道
save 2
end
:stay
end

:/back
map 1 29 10 2 洛阳城外
end
